2%variables
1%constraints
1%objective
opt1%name
