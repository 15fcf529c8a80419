3%variables
2%constraints
1%objective
opt2%name
